-- The importer tables the retransmission reads (plain schema; Oracle, and H2 in MODE=Oracle).

-- Variables of the RDB sources; rdb_source is also the name of the source's data table.
create table meta_variables (
    variable_id         number(19) primary key,
    element_id          number(19) not null,
    variable_name       varchar2(512) not null,
    rdb_source          varchar2(128) not null,
    data_category_id    number(19) not null,
    variable_status     varchar2(32) not null,   -- VariableStatus: NEW_VARIABLE, REGISTERED_VARIABLE
    obsolete_since_utc  timestamp,
    locked              char(1),                  -- 'Y' when locked
    logging_required    char(1) not null          -- 'Y' to transfer
);

-- Categories of variables and the transfer group each belongs to; locked_due set while the group is locked.
create table meta_variable_categories (
    data_category_id        number(19) primary key,
    data_transfer_group_id  number(10) not null,
    locked_due              timestamp
);

create view v_nxcals_transfer_variables as
select mv.variable_id, mv.variable_name, mvc.data_transfer_group_id, mv.rdb_source data_table_name, mvc.locked_due
  from meta_variables mv
  join meta_variable_categories mvc on mvc.data_category_id = mv.data_category_id
 where mv.logging_required = 'Y';

-- A source's data table, named after the source (here the source EVENTS): the values of its elements.
create table events (
    element_id    number(19) not null,
    ts            timestamp not null,
    value_number  binary_double
);
