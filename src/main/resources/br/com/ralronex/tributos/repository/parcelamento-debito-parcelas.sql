select d.iddebito as idDebito, dp.parcela, dp.datavencimento as dataVencimento,
       coalesce((select sum(r.valor) from tribdebitoparcelareceita r
                  where r.entidade = dp.entidade and r.exercicio = dp.exercicio and r.tipocadastro = dp.tipocadastro
                    and r.cadastrogeral = dp.cadastrogeral and r.guiarecolhimento = dp.guiarecolhimento
                    and r.subdivida = dp.subdivida and r.parcela = dp.parcela), 0) as valor,
       sp.descricao as situacao,
       case when sp.tiposituacaoparcela = 'PAGO' then 'S' else 'N' end as pago
  from tribdebito d
  join tribdebitoparcela dp on dp.entidade = d.entidade and dp.exercicio = d.exercicio and dp.tipocadastro = d.tipocadastro
                          and dp.cadastrogeral = d.cadastrogeral and dp.guiarecolhimento = d.guiarecolhimento
                          and dp.subdivida = d.subdivida
  left join tribsituacaoparcela sp on sp.situacaoparcela = dp.situacaodebito
 where d.idparcelamento = ?
 order by dp.datavencimento, dp.parcela
